#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
void main() {
    vec4 sum = texture2D(u_texture, v_texCoord);
    sum += texture2D(u_texture, v_texCoord - v_step);
    sum += texture2D(u_texture, v_texCoord + v_step);
    sum += texture2D(u_texture, v_texCoord - 2.0 * v_step);
    sum += texture2D(u_texture, v_texCoord + 2.0 * v_step);
    gl_FragColor = sum / 5.0;
}
