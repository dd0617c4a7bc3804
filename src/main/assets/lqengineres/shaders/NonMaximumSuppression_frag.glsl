#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
vec3 at(float x, float y) { return texture2D(u_texture, v_texCoord + v_step * vec2(x, y)).rgb; }
void main() {
    float c = at(0.0, 0.0).r;
    float m = max(max(max(at(-1.0, 1.0).r, at(0.0, 1.0).r), max(at(1.0, 1.0).r, at(-1.0, 0.0).r)),
        max(max(at(1.0, 0.0).r, at(-1.0, -1.0).r), max(at(0.0, -1.0).r, at(1.0, -1.0).r)));
    gl_FragColor = vec4(vec3(c * step(m, c)), 1.0);
}
