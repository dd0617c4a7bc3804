#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
vec3 at(float x, float y) { return texture2D(u_texture, v_texCoord + v_step * vec2(x, y)).rgb; }
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
float l(float x, float y) { return dot(at(x, y), W); }
void main() {
    float h = -l(-1.0, 1.0) - 2.0 * l(0.0, 1.0) - l(1.0, 1.0) + l(-1.0, -1.0) + 2.0 * l(0.0, -1.0) + l(1.0, -1.0);
    float v = -l(-1.0, -1.0) - 2.0 * l(-1.0, 0.0) - l(-1.0, 1.0) + l(1.0, -1.0) + 2.0 * l(1.0, 0.0) + l(1.0, 1.0);
    gl_FragColor = vec4(vec3(1.0 - length(vec2(h, v))), 1.0);
}
