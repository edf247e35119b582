/*
 * Serializable holder for two paths, a type, a face index and a start/end pair, with toString()
 * listing every field. type starts at -1 and the path strings start non-null.
 */
package com.calnorio.pen.field_character;

import java.io.Serializable;

/**
 * 说明: 图片
 */
public class WordSandPictures implements Serializable {
    public String path = "";
    public String allPath = "";
    public int type = -1;
    public int faceIndex;
    public int start;
    public int end;

    @Override
    public String toString() {
        return "WordSandPictures{" +
                "allPath='" + allPath + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", faceIndex=" + faceIndex +
                '}';
    }
}
