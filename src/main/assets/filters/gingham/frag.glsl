precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D map;
uniform sampler2D mapLgg;
uniform float u_filterStrength;
vec3 curve(sampler2D map, vec3 c) {
    return vec3(texture2D(map, vec2(c.r, 0.5)).r, texture2D(map, vec2(c.g, 0.5)).g, texture2D(map, vec2(c.b, 0.5)).b);
}
void main() {
    vec4 src = texture2D(inputImageTexture, textureCoordinate);
    vec3 c = curve(mapLgg, curve(map, src.rgb));
    gl_FragColor = vec4(mix(src.rgb, c, u_filterStrength), src.a);
}
