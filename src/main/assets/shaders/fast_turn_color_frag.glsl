precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D u_textureY;
uniform sampler2D u_textureUV;
void main() {
    float y = texture2D(u_textureY, textureCoordinate).r;
    vec4 vu = texture2D(u_textureUV, textureCoordinate);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);
}
