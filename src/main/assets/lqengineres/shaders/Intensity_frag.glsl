#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_intensity;
uniform mat4 u_colorMatrix;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    gl_FragColor = mix(c, c * u_colorMatrix, u_intensity);
}
