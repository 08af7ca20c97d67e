// Spot mode: every numbered element calls metaWidgetDispatcher.processClick(pos, this) from its
// onclick. The selected element is outlined and its position reported to the app through the
// jsWebDispatcher bridge; the arrow buttons move the selection through the numbered elements.
var metaWidgetDispatcher = (function () {
	var selected = null;
	var lastClick = 0;

	function posOf(el) {
		var m = el && el.getAttribute && /processClick\("(\d+)"/.exec(el.getAttribute("onclick") || "");
		return m ? parseInt(m[1], 10) : -1;
	}

	function find(pos) {
		var all = document.body.getElementsByTagName("*");
		if (posOf(document.body) == pos) return document.body;
		for (var i = 0; i < all.length; i++) if (posOf(all[i]) == pos) return all[i];
		return null;
	}

	function select(el) {
		if (selected) selected.style.outline = selected.getAttribute("data-mw-outline") || "";
		selected = el;
		if (!el) return;
		el.setAttribute("data-mw-outline", el.style.outline || "");
		el.style.outline = "2px solid #ff6f00";
		window.jsWebDispatcher.performClick(String(posOf(el)));
	}

	// Each numbered element on the way up gets the click event; only the innermost one counts.
	function processClick(pos, el) {
		var now = new Date().getTime();
		if (now - lastClick > 50) {
			lastClick = now;
			select(el);
		}
		return false;
	}

	function move(pos, step) {
		var el = find(pos);
		while (el) {
			el = step(el);
			if (el && posOf(el) >= 0) break;
		}
		if (el) select(el);
	}

	return {
		processClick: processClick,
		goParent: function (pos) { move(pos, function (e) { return e.parentElement; }); },
		goChild: function (pos) { move(pos, function (e) { return e.firstElementChild; }); },
		walkLeft: function (pos) { move(pos, function (e) { return e.previousElementSibling; }); },
		walkRight: function (pos) { move(pos, function (e) { return e.nextElementSibling; }); }
	};
})();
