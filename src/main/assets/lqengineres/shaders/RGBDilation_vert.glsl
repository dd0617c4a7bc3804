attribute vec4 a_position;
attribute vec2 a_texCoord0;
uniform float u_texelWidthOffset;
uniform float u_texelHeightOffset;
varying vec2 v_texCoord;
varying vec2 v_step;
void main() {
    v_texCoord = a_texCoord0;
    v_step = vec2(u_texelWidthOffset, u_texelHeightOffset);
    gl_Position = a_position;
}
