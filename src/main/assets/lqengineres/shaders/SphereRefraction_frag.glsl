#ifdef GL_ES
precision mediump float;
#endif
varying vec2 v_texCoord;
uniform sampler2D u_texture;
uniform vec2 u_center;
uniform float u_radius;
uniform float u_aspectRatio;
uniform float u_refractiveIndex;
void main() {
    vec2 p = vec2(v_texCoord.x, (v_texCoord.y - u_center.y) * u_aspectRatio + u_center.y);
    float d = distance(u_center, p);
    float inside = step(d, u_radius);
    d = d / u_radius;
    float z = sqrt(max(1.0 - d * d, 0.0));
    vec3 refracted = refract(vec3(0.0, 0.0, -1.0), normalize(vec3(p - u_center, z)), u_refractiveIndex);
    gl_FragColor = texture2D(u_texture, (refracted.xy + 1.0) * 0.5) * inside;
}
