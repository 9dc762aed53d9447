package com.ixnotia.admediation.type;

/**
 * Horizontal anchor of a banner; the value is the hAlign the spread banner takes.
 */
public enum DGAdAnchor {
    /**
     * Left is 0, Center 1 and Right 2. These numbers are passed on unchanged as hAlign.
     */
    Left(0), Center(1), Right(2);

    private final int mValue;

    DGAdAnchor(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
