attribute vec4 a_position;
attribute vec2 a_texCoord0;
uniform float u_texWidth;
uniform float u_texHeight;
varying vec2 v_texCoord;
varying vec2 v_step;
void main() {
    v_texCoord = a_texCoord0;
    v_step = vec2(u_texWidth, u_texHeight);
    gl_Position = a_position;
}
