package com.teldera.teldera;

// The image slider's adapter: the edit screens only declare a field of this type.
public class ViewPagerAdapter {
}
