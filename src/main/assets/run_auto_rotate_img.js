// Turns each <img> of the note page upright by its EXIF Orientation tag.
// Activity_View appends exif-js.js and this file to the rich editor page; the two load on their
// own, so this waits until exif-js has defined EXIF. Only the plain rotations are handled:
// Orientation 3 = upside down, 6 = needs a quarter turn clockwise, 8 = a quarter turn anticlockwise.
(function () {
    var ANGLES = {3: 180, 6: 90, 8: 270};

    function turn(img) {
        if (img.getAttribute('data-exif-done')) return;
        var started = EXIF.getData(img, function () {
            var angle = ANGLES[EXIF.getTag(this, 'Orientation')];
            this.setAttribute('data-exif-done', '1');
            // the raw pixels are turned here, so the browser must not turn them a second time
            this.style.imageOrientation = 'none';
            if (!angle) return;
            this.style.transformOrigin = 'center center';
            this.style.webkitTransform = 'rotate(' + angle + 'deg)';
            this.style.transform = 'rotate(' + angle + 'deg)';
            if (angle !== 180) {
                // a quarter turn swaps width and height: margins keep the turned picture in its
                // own room instead of over the text around it
                var d = (this.width - this.height) / 2;
                this.style.margin = d + 'px ' + (-d) + 'px';
            }
        });
        if (!started) {
            // not loaded yet: try again once it is
            img.addEventListener('load', function () { turn(img); });
        }
    }

    function run() {
        if (typeof EXIF === 'undefined') {
            setTimeout(run, 100);
            return;
        }
        var imgs = document.getElementsByTagName('img');
        for (var i = 0; i < imgs.length; i++) {
            turn(imgs[i]);
        }
    }

    run();
})();
