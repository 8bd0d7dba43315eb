// Stand-in for the Audience Network SDK (com.facebook.ads): no ad service here.
package com.facebook.ads;

public interface Ad {
}
