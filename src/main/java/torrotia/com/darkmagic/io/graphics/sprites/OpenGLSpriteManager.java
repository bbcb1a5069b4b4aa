/*
 * Caches one OpenGLSpriteQuad for each asset name, creating quads on demand. init registers every
 * StaticSpriteAsset up front. destroy deletes the loaded textures and empties the cache.
 */
package torrotia.com.darkmagic.io.graphics.sprites;

import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class OpenGLSpriteManager {
	
	private final Map<String, OpenGLSpriteQuad> images = new HashMap<>();

	public OpenGLSpriteManager(){
	}

	public void init(){
		Stream.of(StaticSpriteAsset.values()).forEach(asset -> register(asset.config));
	}

	public OpenGLSpriteQuad register(SpriteAsset asset){
		OpenGLSpriteQuad quad = new OpenGLSpriteQuad(asset);
		// If the name is already present, the map keeps the earlier quad, and the newly built quad
		// is returned without being cached.
		images.putIfAbsent(asset.name, quad);
		return quad;
	}

	public OpenGLSpriteQuad get(SpriteAsset asset){
		// A miss registers the asset, so get never returns null.
		return Optional.ofNullable(images.get(asset.name)).orElseGet(()-> Objects.requireNonNull(register(asset)));
	}
	public void destroy(){
		images.values().forEach(OpenGLSpriteQuad::deleteTexture);
		images.clear();
	}
}
