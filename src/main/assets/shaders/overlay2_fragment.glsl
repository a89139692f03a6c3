precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float visible;
uniform float flipVertical;
uniform float overlayLeft;
uniform float overlayTop;
uniform float overlayRight;
uniform float overlayBottom;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec2 p = (textureCoordinate - vec2(overlayLeft, overlayTop)) / vec2(overlayRight - overlayLeft, overlayBottom - overlayTop);
    p.y = mix(p.y, 1.0 - p.y, flipVertical);
    vec4 o = texture2D(inputImageTexture2, p);
    float inside = step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0) * visible;
    gl_FragColor = vec4(mix(c.rgb, o.rgb, o.a * inside), c.a);
}
