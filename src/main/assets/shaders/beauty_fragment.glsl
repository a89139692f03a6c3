precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float level;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec2 s = vec2(0.004, 0.004);
    vec3 blur = (texture2D(inputImageTexture, textureCoordinate + s).rgb + texture2D(inputImageTexture, textureCoordinate - s).rgb
        + texture2D(inputImageTexture, textureCoordinate + vec2(s.x, -s.y)).rgb + texture2D(inputImageTexture, textureCoordinate - vec2(s.x, -s.y)).rgb) * 0.25;
    vec3 smooth = mix(c.rgb, blur, level * 0.6);
    gl_FragColor = vec4(smooth + level * 0.05, c.a);
}
