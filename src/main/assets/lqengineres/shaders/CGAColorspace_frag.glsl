#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
void main() {
    vec2 p = floor(v_texCoord * 320.0) / 320.0;
    vec4 c = texture2D(u_texture, p);
    // nearest of the four CGA colours: black, cyan, magenta, white
    vec3 best = vec3(0.0);
    float d = distance(c.rgb, best);
    if (distance(c.rgb, vec3(0.333, 1.0, 1.0)) < d) { best = vec3(0.333, 1.0, 1.0); d = distance(c.rgb, best); }
    if (distance(c.rgb, vec3(1.0, 0.333, 1.0)) < d) { best = vec3(1.0, 0.333, 1.0); d = distance(c.rgb, best); }
    if (distance(c.rgb, vec3(1.0)) < d) { best = vec3(1.0); }
    gl_FragColor = vec4(best, c.a);
}
