#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    c = max(c, texture2D(u_texture, v_texCoord - v_step));
    c = max(c, texture2D(u_texture, v_texCoord + v_step));
    gl_FragColor = c;
}
