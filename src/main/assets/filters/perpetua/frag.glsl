precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform sampler2D inputImageTexture3;
vec3 curve(sampler2D map, vec3 c) {
    return vec3(texture2D(map, vec2(c.r, 0.5)).r, texture2D(map, vec2(c.g, 0.5)).g, texture2D(map, vec2(c.b, 0.5)).b);
}
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;
    c = mix(curve(inputImageTexture2, c), texture2D(inputImageTexture3, textureCoordinate).rgb, 0.2);
    gl_FragColor = vec4(c, 1.0);
}
