#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform vec3 u_shadowsShift;
uniform vec3 u_midtonesShift;
uniform vec3 u_highlightsShift;
uniform int u_preserveLuminosity;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    float l = dot(c.rgb, W);
    vec3 shift = u_shadowsShift * clamp(1.0 - 2.0 * l, 0.0, 1.0) + u_midtonesShift * (1.0 - abs(2.0 * l - 1.0)) + u_highlightsShift * clamp(2.0 * l - 1.0, 0.0, 1.0);
    vec3 result = clamp(c.rgb + shift, 0.0, 1.0);
    if (u_preserveLuminosity == 1) {
        result += vec3(l - dot(result, W));
    }
    gl_FragColor = vec4(clamp(result, 0.0, 1.0), c.a);
}
