/*
 * Splits a brightness level into white and red channel intensities with integer math, where both
 * levels are read as percentages.
 */
package com.lanvonor.homeautomation;

class ColorComputer {

    private int brightnessLevel;
    private int whiteLevel;

    ColorComputer(int brightnessLevel, int whiteLevel) {
        this.brightnessLevel = brightnessLevel;
        this.whiteLevel = whiteLevel;
    }
    void setBrightnessLevel(int brightnessLevel) {
        this.brightnessLevel = brightnessLevel;
    }

    void setWhiteLevel(int whiteLevel) {
        this.whiteLevel = whiteLevel;
    }

    int getWhiteIntensity() {
        // Example: brightness 80 and white 25 give 80*25/100 = 20; the division truncates.
        return  (this.brightnessLevel*this.whiteLevel)/100;
    }
    /**
     * Equal to brightness*(100-white)/100; with 80 and 25 that is 6000-2000 = 4000, then 40, so
     * white and red together roughly add up to the brightness.
     */
    int getRedIntensity() {
        int brightness = (100*this.brightnessLevel);
        int whiteIntensity = (this.brightnessLevel*this.whiteLevel);
        return (brightness - whiteIntensity)/100;
    }
}
