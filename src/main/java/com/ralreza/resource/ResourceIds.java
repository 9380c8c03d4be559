/*
 * Groups fixed integer resource IDs into nested constant holders for attributes, styleable arrays
 * and strings. The Styleable index constants point into the Styleable arrays, whose entries repeat
 * the Attrs values.
 */
package com.ralreza.resource;

/**
 * Declara resource IDs usados pelas views GIF e pela aplicação
 */
public final class ResourceIds {

    /**
     * The private constructor stops instances of this holder.
     */
    private ResourceIds() {

    }

    /**
     * Styleable.
     */
    public static final class Styleable {

        //@formatter:off
        public static final int GifTextureView_gifSource = 0;
        /**
         * Each index is a position in the array of the same prefix. For example, index 1 of
         * GifTextureView holds 0x7f0300da, which equals Attrs.isOpaque.
         */
        public static final int GifTextureView_isOpaque =  1;

        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount =  1;


        /**
         * The order of entries must match the index constants above. Reordering the entries would
         * make those indices select the wrong attribute.
         */
        public static final int[] GifTextureView = {
                0x7f0300c4, 0x7f0300da
        };

        public static final int[] GifView = {
                0x7f0300c2, 0x7f030131
        };
        //@formatter:on

        private Styleable() {

        }

    }

    /**
     * Attrs.
     */
    public static final class Attrs {

        //@formatter:off
        public static final int freezesAnimation  = 0x7f0300c2;
        public static final int gifSource = 0x7f0300c4;
        public static final int isOpaque  = 0x7f0300da;
        public static final int loopCount = 0x7f030131;
        //@formatter:on

        private Attrs() {

        }

    }

    /**
     * String.
     */
    public static final class Strings {

        public static final int app_name = 0x7f0d0036;

        private Strings() {

        }

    }

}
