// Stand-in for the GPUImage fork used by the app: its filter class under the library name.
package jp.co.cyberagent.android.gpuimage;

/**
 * Filter built from a vertex and a fragment shader text (pass-through ones by default); all
 * behaviour is the base filter's.
 */
public class GPUImageFilter extends d {

    private static final String PASS_VERTEX = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uMvpMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    private static final String PASS_FRAGMENT = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public GPUImageFilter() {
        this(PASS_VERTEX, PASS_FRAGMENT);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
