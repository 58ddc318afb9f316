// The SDK's mraid.js (MRAID 2.0): the ad's calls go to the SDK's bridge, MASTMRAIDWebView; the SDK
// calls the set*/fire* functions to tell the ad its state, sizes and events.
(function () {
    if (window.mraid) {
        return;
    }
    var bridge = function () { return window.MASTMRAIDWebView; };
    var listeners = {};
    var state = 'loading', placementType = 'inline', viewable = false;
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var resizeProperties = null;
    var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
    var appOrientation = {orientation: 'portrait', locked: false};
    var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};
    var currentPosition = {x: 0, y: 0, width: 0, height: 0}, defaultPosition = {x: 0, y: 0, width: 0, height: 0};
    var supported = {sms: false, tel: false, calendar: false, storePicture: false, inlineVideo: true};
    var copy = function (o) { return JSON.parse(JSON.stringify(o)); };
    var fire = function (event, args) {
        (listeners[event] || []).slice().forEach(function (l) { l.apply(window, args || []); });
    };
    window.mraid = {
        getVersion: function () { return '2.0'; },
        addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
        removeEventListener: function (event, listener) {
            listeners[event] = listener ? (listeners[event] || []).filter(function (l) { return l !== listener; }) : [];
        },
        getState: function () { return state; },
        getPlacementType: function () { return placementType; },
        isViewable: function () { return viewable; },
        supports: function (feature) { return !!supported[feature]; },
        getExpandProperties: function () { return copy(expandProperties); },
        setExpandProperties: function (p) {
            for (var k in p) { expandProperties[k] = p[k]; }
            if ('useCustomClose' in p) { window.mraid.useCustomClose(p.useCustomClose); }
        },
        getResizeProperties: function () { return resizeProperties ? copy(resizeProperties) : null; },
        setResizeProperties: function (p) { resizeProperties = copy(p); },
        getOrientationProperties: function () { return copy(orientationProperties); },
        setOrientationProperties: function (p) {
            for (var k in p) { orientationProperties[k] = p[k]; }
            bridge().setOrientationProperties(JSON.stringify(orientationProperties));
        },
        getCurrentAppOrientation: function () { return copy(appOrientation); },
        getScreenSize: function () { return copy(screenSize); },
        getMaxSize: function () { return copy(maxSize); },
        getCurrentPosition: function () { return copy(currentPosition); },
        getDefaultPosition: function () { return copy(defaultPosition); },
        open: function (url) { bridge().open(url); },
        close: function () { bridge().close(); },
        unload: function () { bridge().unload(); },
        expand: function (url) { bridge().expand(url || ''); },
        resize: function () {
            if (!resizeProperties) {
                fire('error', ['resize properties are not set', 'resize']);
                return;
            }
            bridge().resize(JSON.stringify(resizeProperties));
        },
        useCustomClose: function (use) { expandProperties.useCustomClose = !!use; bridge().useCustomClose(!!use); },
        playVideo: function (url) { bridge().playVideo(url); },
        storePicture: function (url) { bridge().storePicture(url); },
        createCalendarEvent: function (p) { bridge().createCalendarEvent(JSON.stringify(p)); },
        setState: function (s) { state = s; fire('stateChange', [s]); },
        setPlacementType: function (t) { placementType = t; },
        setViewable: function (v) { viewable = v; fire('viewableChange', [v]); },
        setScreenSize: function (w, h) { screenSize = {width: w, height: h}; },
        setMaxSize: function (w, h) { maxSize = {width: w, height: h}; },
        setDefaultPosition: function (x, y, w, h) { defaultPosition = {x: x, y: y, width: w, height: h}; },
        setCurrentPosition: function (x, y, w, h) {
            currentPosition = {x: x, y: y, width: w, height: h};
            fire('sizeChange', [w, h]);
        },
        setCurrentAppOrientation: function (o) { appOrientation = o; },
        fireReadyEvent: function () { fire('ready'); },
        fireErrorEvent: function (message, action) { fire('error', [message, action]); }
    };
})();
