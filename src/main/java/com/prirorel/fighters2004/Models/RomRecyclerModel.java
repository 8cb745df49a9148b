/*
 * Plain holder of five public, non-final strings (image, title, size, url, name), each set once by
 * the constructor in argument order.
 */
package com.prirorel.fighters2004.Models;

// One entry of the more-roms list
public class RomRecyclerModel {

    public String rImg;
    public String rTitle;
    public String rSize;
    public String rUrl;
    public String rName;

    public RomRecyclerModel(String rImg, String rTitle, String rSize, String rUrl, String rName) {
        this.rImg = rImg;
        this.rTitle = rTitle;
        this.rSize = rSize;
        this.rUrl = rUrl;
        this.rName = rName;
    }
}
