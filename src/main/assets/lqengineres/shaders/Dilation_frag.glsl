#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
void main() {
    float v = texture2D(u_texture, v_texCoord).r;
    v = max(v, texture2D(u_texture, v_texCoord - v_step).r);
    v = max(v, texture2D(u_texture, v_texCoord + v_step).r);
    gl_FragColor = vec4(vec3(v), 1.0);
}
