precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec4 o = texture2D(inputImageTexture2, textureCoordinate);
    vec3 hard = mix(2.0 * c.rgb * o.rgb, 1.0 - 2.0 * (1.0 - c.rgb) * (1.0 - o.rgb), step(0.5, o.rgb));
    gl_FragColor = vec4(mix(c.rgb, hard, o.a), c.a);
}
