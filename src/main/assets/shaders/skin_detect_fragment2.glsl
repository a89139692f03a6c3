precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float cb = 0.5 - 0.168736 * c.r - 0.331264 * c.g + 0.5 * c.b;
    float cr = 0.5 + 0.5 * c.r - 0.418688 * c.g - 0.081312 * c.b;
    bool skin = cb > 0.30 && cb < 0.50 && cr > 0.52 && cr < 0.68;
    gl_FragColor = skin ? c : vec4(vec3(dot(c.rgb, vec3(0.299, 0.587, 0.114))), 1.0);
}
