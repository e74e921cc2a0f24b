// Stand-in for the host (Blaze3D): names how a draw is rendered; nothing is rendered here.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
