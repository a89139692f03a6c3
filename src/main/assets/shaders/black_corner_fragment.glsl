precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float vignetteStart;
uniform float vignetteEnd;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    float d = distance(textureCoordinate, vec2(0.5));
    gl_FragColor = vec4(c.rgb * (1.0 - smoothstep(vignetteStart, vignetteEnd, d)), c.a);
}
