#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_red;
uniform float u_green;
uniform float u_blue;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    gl_FragColor = vec4(c.r * u_red, c.g * u_green, c.b * u_blue, c.a);
}
