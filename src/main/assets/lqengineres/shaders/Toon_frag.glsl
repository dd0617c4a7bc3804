#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform float threshold;
uniform float quantizationLevels;
float l(float x, float y) { return dot(texture2D(u_texture, v_texCoord + v_step * vec2(x, y)).rgb, W); }
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    float h = -l(-1.0, 1.0) - 2.0 * l(0.0, 1.0) - l(1.0, 1.0) + l(-1.0, -1.0) + 2.0 * l(0.0, -1.0) + l(1.0, -1.0);
    float v = -l(-1.0, -1.0) - 2.0 * l(-1.0, 0.0) - l(-1.0, 1.0) + l(1.0, -1.0) + 2.0 * l(1.0, 0.0) + l(1.0, 1.0);
    vec3 posterized = floor(c.rgb * quantizationLevels + 0.5) / quantizationLevels;
    gl_FragColor = vec4(posterized * (1.0 - step(threshold, length(vec2(h, v)))), c.a);
}
