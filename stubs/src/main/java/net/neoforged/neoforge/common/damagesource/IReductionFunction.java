// Stand-in for the host (NeoForge): changes how much a reduction step absorbs.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction { float modify(DamageContainer container, float reductionIn); }
