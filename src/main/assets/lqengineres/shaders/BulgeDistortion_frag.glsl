#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform float u_aspectRatio;
uniform vec2 u_center;
uniform float u_radius;
uniform float u_scale;
void main() {
    vec2 p = vec2(v_texCoord.x, (v_texCoord.y - u_center.y) * u_aspectRatio + u_center.y);
    float d = distance(u_center, p);
    vec2 coord = v_texCoord - u_center;
    if (d < u_radius) {
        float percent = 1.0 - ((u_radius - d) / u_radius) * u_scale;
        coord *= percent * percent;
    }
    gl_FragColor = texture2D(u_texture, coord + u_center);
}
