/*
 * One pending icon load: the icon id, its callback and the owning loader.
 */
package com.mivorio.dev86290.app248382;

final class IconRequest {
	public int iconId;
	public IconCallback callback;

	final IconLoader loader;

	IconRequest(IconLoader loader) {
		this.loader = loader;
	}

}
