#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform int u_radius;
void main() {
    // mean of the least varied of the four quadrants around the pixel; r up to 6
    vec2 texel = vec2(0.002);
    vec3 bestMean = vec3(0.0);
    float bestVar = 1e6;
    for (int q = 0; q < 4; q++) {
        vec2 dir = vec2(q == 1 || q == 2 ? -1.0 : 1.0, q >= 2 ? -1.0 : 1.0);
        vec3 m = vec3(0.0), s = vec3(0.0);
        float n = 0.0;
        for (int j = 0; j <= 6; j++) {
            for (int i = 0; i <= 6; i++) {
                if (i <= u_radius && j <= u_radius) {
                    vec3 c = texture2D(u_texture, v_texCoord + dir * vec2(float(i), float(j)) * texel).rgb;
                    m += c; s += c * c; n += 1.0;
                }
            }
        }
        m /= n;
        float v = dot(abs(s / n - m * m), vec3(1.0));
        if (v < bestVar) { bestVar = v; bestMean = m; }
    }
    gl_FragColor = vec4(bestMean, 1.0);
}
