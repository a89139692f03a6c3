precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float lid;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float shut = step(textureCoordinate.y, lid) + step(1.0 - lid, textureCoordinate.y);
    gl_FragColor = vec4(c.rgb * (1.0 - min(shut, 1.0)), c.a);
}
