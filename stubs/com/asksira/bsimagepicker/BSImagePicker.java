// Stand-in for com.asksira's BSImagePicker (not served by any registry): it lets the user pick an
// image with the system's picker and hands its uri and the tag to the host's OnSingleImageSelectedListener.
package com.asksira.bsimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BSImagePicker extends Fragment {
    private static final int REQUEST_PICK = 1;
    private String tag;

    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri, String tag);
    }

    public static class Builder {
        private String tag;

        public Builder(String providerAuthority) {
        }

        /**
         * The display settings are ignored here; the library uses them to lay out its bottom sheet
         * of image thumbnails.
         */
        public Builder setMaximumDisplayingImages(int max) {
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            return this;
        }

        public Builder setPeekHeight(int peekHeight) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public BSImagePicker build() {
            BSImagePicker picker = new BSImagePicker();
            picker.tag = tag;
            return picker;
        }
    }

    public void show(FragmentManager manager, String fragmentTag) {
        manager.beginTransaction().add(this, fragmentTag).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null
                && getActivity() instanceof OnSingleImageSelectedListener) {
            ((OnSingleImageSelectedListener) getActivity()).onSingleImageSelected(data.getData(), tag);
        }
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
