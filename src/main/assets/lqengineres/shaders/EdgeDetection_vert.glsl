attribute vec4 a_position;
attribute vec2 a_texCoord0;
uniform float texelWidth;
uniform float texelHeight;
varying vec2 v_texCoord;
varying vec2 v_step;
void main() {
    v_texCoord = a_texCoord0;
    v_step = vec2(texelWidth, texelHeight);
    gl_Position = a_position;
}
