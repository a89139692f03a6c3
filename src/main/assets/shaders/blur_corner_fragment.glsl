precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform float texelWidthOffset;
uniform float texelHeightOffset;
uniform float flipVertical;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec2 p = vec2(textureCoordinate.x, mix(textureCoordinate.y, 1.0 - textureCoordinate.y, flipVertical));
    float amount = smoothstep(0.3, 0.7, distance(p, vec2(0.5)));
    vec2 step1 = vec2(texelWidthOffset, texelHeightOffset) * 4.0 * amount;
    vec3 sum = c.rgb * 0.4;
    sum += texture2D(inputImageTexture, textureCoordinate + step1).rgb * 0.2;
    sum += texture2D(inputImageTexture, textureCoordinate - step1).rgb * 0.2;
    sum += texture2D(inputImageTexture, textureCoordinate + step1 * 2.0).rgb * 0.1;
    sum += texture2D(inputImageTexture, textureCoordinate - step1 * 2.0).rgb * 0.1;
    gl_FragColor = vec4(sum, c.a);
}
