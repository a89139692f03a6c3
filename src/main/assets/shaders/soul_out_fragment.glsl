precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float scale;
uniform float alpha;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec4 soul = texture2D(inputImageTexture, (textureCoordinate - 0.5) / scale + 0.5);
    gl_FragColor = vec4(mix(c.rgb, soul.rgb, alpha), c.a);
}
