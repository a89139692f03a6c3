precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float scale;
uniform float offset;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec2 p = (textureCoordinate - 0.5) / scale + 0.5;
    float r = texture2D(inputImageTexture, p + vec2(offset, 0.0)).r;
    float b = texture2D(inputImageTexture, p - vec2(offset, 0.0)).b;
    gl_FragColor = vec4(r, texture2D(inputImageTexture, p).g, b, c.a);
}
