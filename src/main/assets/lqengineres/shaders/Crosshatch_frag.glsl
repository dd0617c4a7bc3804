#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_crossHatchSpacing;
uniform float u_lineWidth;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    float l = dot(texture2D(u_texture, v_texCoord).rgb, W);
    float ink = 0.0;
    if (l < 1.0 && mod(v_texCoord.x + v_texCoord.y, u_crossHatchSpacing) <= u_lineWidth) ink = 1.0;
    if (l < 0.75 && mod(v_texCoord.x - v_texCoord.y, u_crossHatchSpacing) <= u_lineWidth) ink = 1.0;
    if (l < 0.5 && mod(v_texCoord.x + v_texCoord.y - u_crossHatchSpacing / 2.0, u_crossHatchSpacing) <= u_lineWidth) ink = 1.0;
    gl_FragColor = vec4(vec3(1.0 - ink), 1.0);
}
