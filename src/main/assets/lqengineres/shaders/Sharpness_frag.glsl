#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
varying vec2 v_step;
uniform sampler2D u_texture;
varying float v_centerMultiplier;
varying float v_edgeMultiplier;
void main() {
    vec4 c = texture2D(u_texture, v_texCoord);
    vec3 edges = texture2D(u_texture, v_texCoord - vec2(v_step.x, 0.0)).rgb + texture2D(u_texture, v_texCoord + vec2(v_step.x, 0.0)).rgb
        + texture2D(u_texture, v_texCoord - vec2(0.0, v_step.y)).rgb + texture2D(u_texture, v_texCoord + vec2(0.0, v_step.y)).rgb;
    gl_FragColor = vec4(c.rgb * v_centerMultiplier - edges * v_edgeMultiplier, c.a);
}
