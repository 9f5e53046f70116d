// Stand-in for Facebook Audience Network (no ad service here).
package com.facebook.ads;

public interface Ad {
}
