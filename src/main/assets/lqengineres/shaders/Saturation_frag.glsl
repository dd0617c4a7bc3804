#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_saturation;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    gl_FragColor = vec4(mix(vec3(dot(c.rgb, W)), c.rgb, u_saturation), c.a);
}
