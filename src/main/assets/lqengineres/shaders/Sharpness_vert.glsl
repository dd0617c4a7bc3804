attribute vec4 a_position;
attribute vec2 a_texCoord0;
uniform float u_imageWidthFactor;
uniform float u_imageHeightFactor;
uniform float u_sharpness;
varying vec2 v_texCoord;
varying vec2 v_step;
varying float v_centerMultiplier;
varying float v_edgeMultiplier;
void main() {
    v_texCoord = a_texCoord0;
    v_step = vec2(u_imageWidthFactor, u_imageHeightFactor);
    v_centerMultiplier = 1.0 + 4.0 * u_sharpness;
    v_edgeMultiplier = u_sharpness;
    gl_Position = a_position;
}
