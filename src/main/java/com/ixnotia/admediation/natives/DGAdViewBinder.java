/*
 * An immutable set of resource ids, built through the nested Builder. The layout id is required by
 * the Builder constructor. Every other id stays 0 until its setter is called. The fields are
 * package-private so DGAdStaticNativeAdRenderer, in the same package, can read them.
 */
package com.ixnotia.admediation.natives;

/**
 * The layout of a native ad view and the ids of its parts.
 */
public class DGAdViewBinder {
    final int layoutId;
    final int titleId;
    final int textId;
    final int mainImageId;
    final int iconImageId;
    final int callToActionId;
    final int privacyInformationIconImageId;

    /**
     * Private, so Builder.build is the only way to create a binder. The values are copied here, so
     * setter calls on the builder afterwards do not change a binder already built.
     */
    private DGAdViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        callToActionId = builder.callToActionId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
    }

    /**
     * Each setter returns the builder for chaining, for example new
     * Builder(layout).titleId(t).textId(x).build().
     */
    public static class Builder {
        private final int layoutId;
        private int titleId;
        private int textId;
        private int mainImageId;
        private int iconImageId;
        private int callToActionId;
        private int privacyInformationIconImageId;

        /**
         * The layout id is final here, so it cannot change after the builder is created, unlike
         * the part ids.
         */
        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) { titleId = id; return this; }
        public Builder textId(int id) { textId = id; return this; }
        public Builder mainImageId(int id) { mainImageId = id; return this; }
        public Builder iconImageId(int id) { iconImageId = id; return this; }
        public Builder callToActionId(int id) { callToActionId = id; return this; }
        public Builder privacyInformationIconImageId(int id) { privacyInformationIconImageId = id; return this; }

        public DGAdViewBinder build() {
            return new DGAdViewBinder(this);
        }
    }
}
