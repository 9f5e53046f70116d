/*
 * Ends itself together with every activity below it in its task as soon as it is created, closing
 * the app's open screens.
 */
package com.melsator.virtual.instruments.guitar.view.activity.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
