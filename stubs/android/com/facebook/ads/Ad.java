// Stand-in for the Audience Network ads SDK: any ad.
package com.facebook.ads;

public interface Ad {
}
