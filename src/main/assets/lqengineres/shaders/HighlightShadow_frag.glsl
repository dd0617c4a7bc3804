#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_shadows;
uniform float u_highlights;
const vec3 W = vec3(0.2125, 0.7154, 0.0721);
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    float l = dot(c.rgb, W);
    float shadow = clamp((pow(l, 1.0 / (u_shadows + 1.0)) - l), 0.0, 1.0);
    float highlight = clamp((1.0 - (pow(1.0 - l, 1.0 / (2.0 - u_highlights)) + (1.0 - l))), -1.0, 0.0);
    float result = l + shadow + highlight;
    gl_FragColor = vec4(c.rgb * (l > 0.0 ? result / l : 1.0), c.a);
}
