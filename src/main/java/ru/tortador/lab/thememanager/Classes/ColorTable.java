/*
 * Plain holder pairing a title and a hex color string with an int value and a string array, all
 * public fields set by the constructor.
 */
package ru.tortador.lab.thememanager.Classes;

public class ColorTable {

    public String[] map;
    public String title,colorHex;

    public int igmDraw;

    public ColorTable(String title, String colorHex, int igmDraw, String[] map) {
        this.title = title;
        this.colorHex = colorHex;
        this.igmDraw = igmDraw;
        this.map = map;
    }
}
