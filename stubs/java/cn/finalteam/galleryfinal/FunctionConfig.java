// Stand-in for GalleryFinal's FunctionConfig (library not served by a registry). Only the crop
// switches act here: a forced crop cuts the picked photo to cropFactor (width / height) about its
// centre. The other switches belong to screens this stand-in leaves to the system, and are kept only.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    boolean enableCamera, enableCrop, enableRotate, enablePreview, enableEdit, forceCrop, forceCropEdit;
    float cropFactor;

    public static class Builder {
        private final FunctionConfig config = new FunctionConfig();

        public Builder setEnableCamera(boolean enable) { config.enableCamera = enable; return this; }
        public Builder setEnableCrop(boolean enable) { config.enableCrop = enable; return this; }
        public Builder setEnableRotate(boolean enable) { config.enableRotate = enable; return this; }
        public Builder setEnablePreview(boolean enable) { config.enablePreview = enable; return this; }
        public Builder setEnableEdit(boolean enable) { config.enableEdit = enable; return this; }
        public Builder setForceCrop(boolean force) { config.forceCrop = force; return this; }
        public Builder setForceCropEdit(boolean force) { config.forceCropEdit = force; return this; }
        public Builder setCropFactor(float factor) { config.cropFactor = factor; return this; }
        public FunctionConfig build() { return config; }
    }
}
