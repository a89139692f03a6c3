precision mediump float;
varying vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float texelWidth;
uniform float texelHeight;
void main() {
    vec4 c = texture2D(inputImageTexture, textureCoordinate);
    vec3 best = c.rgb;
    float bestVariance = 10.0;
    for (int q = 0; q < 4; q++) {
        vec2 dir = vec2(q == 0 || q == 3 ? -1.0 : 1.0, q < 2 ? -1.0 : 1.0);
        vec3 sum = vec3(0.0);
        vec3 sumSq = vec3(0.0);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                vec3 s = texture2D(inputImageTexture, textureCoordinate + dir * vec2(float(i) * texelWidth, float(j) * texelHeight)).rgb;
                sum += s;
                sumSq += s * s;
            }
        }
        vec3 mean = sum / 9.0;
        vec3 v = sumSq / 9.0 - mean * mean;
        float variance = v.r + v.g + v.b;
        if (variance < bestVariance) {
            bestVariance = variance;
            best = mean;
        }
    }
    vec4 o = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = vec4(mix(best, o.rgb, o.a), c.a);
}
