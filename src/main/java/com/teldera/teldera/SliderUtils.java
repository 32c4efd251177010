/*
 * Holds the image URL of one slider picture, which is set through setSliderImageUrl.
 */
package com.teldera.teldera;

// One picture of an ad's image slider.
public class SliderUtils {

    private String sliderImageUrl;

    public void setSliderImageUrl(String sliderImageUrl) {
        this.sliderImageUrl = sliderImageUrl;
    }
}
