#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_angle;
void main() {
    // only the sweep from twelve o'clock, clockwise, up to u_angle degrees shows
    vec2 d = v_texCoord - vec2(0.5);
    float a = degrees(atan(d.x, -d.y));
    if (a < 0.0) a += 360.0;
    gl_FragColor = v_color * texture2D(u_texture, v_texCoord) * step(a, u_angle);
}
