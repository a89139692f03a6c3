precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float alpha;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec4 o = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = vec4(mix(c.rgb, o.rgb, o.a * alpha), c.a);
}
