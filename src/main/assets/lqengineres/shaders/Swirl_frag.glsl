#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform vec2 u_center;
uniform float u_radius;
uniform float u_angle;
void main() {
    vec2 coord = v_texCoord - u_center;
    float d = length(coord);
    if (d < u_radius) {
        float percent = (u_radius - d) / u_radius;
        float theta = percent * percent * u_angle * 8.0;
        float s = sin(theta), k = cos(theta);
        coord = vec2(coord.x * k - coord.y * s, coord.x * s + coord.y * k);
    }
    gl_FragColor = texture2D(u_texture, coord + u_center);
}
