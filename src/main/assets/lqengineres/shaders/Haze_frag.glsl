#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_distance;
uniform float u_slope;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    float d = v_texCoord.y * u_slope + u_distance;
    gl_FragColor = vec4((c.rgb - vec3(d)) / (1.0 - d), c.a);
}
